// Stand-in for the Qupai SDK's JSONSupport: the JSON reader/writer the SDK is handed.
package com.duanqu.qupai.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class JSONSupport {

    public abstract <T> T readValue(InputStream in, Class<T> type) throws IOException;

    public abstract void writeValue(OutputStream out, Object value) throws IOException;

    public abstract String writeValueAsString(Object value) throws IOException;
}
