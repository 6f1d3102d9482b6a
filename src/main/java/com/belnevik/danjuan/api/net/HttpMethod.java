/*
 * Lists the two request methods a request can declare.
 */
package com.belnevik.danjuan.api.net;

public enum HttpMethod {
    GET, POST
}
