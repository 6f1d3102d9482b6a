// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the answer to a DeleteRequest (nothing beyond success).
package com.yy.yycloud.bs2.model;

public class DeleteResult {
}
