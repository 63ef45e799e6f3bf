// Stand-in for the zq.com.netlibrary network library, which no registry serves: only what RxApiClient calls.
package zq.com.netlibrary;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns a failed call's throwable into a code: the HTTP status, or one of the codes below.
 */
public class ExceptionHandle {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;

    public static ResponeThrowable handleException(Throwable e) {
        if (e instanceof HttpException) {
            return new ResponeThrowable(e, ((HttpException) e).code());
        }
        // MalformedJsonException is an IOException, so it is told apart before the network errors.
        if (e instanceof JsonParseException || e instanceof MalformedJsonException) {
            return new ResponeThrowable(e, PARSE_ERROR);
        }
        // Connection failures and time-outs.
        if (e instanceof IOException) {
            return new ResponeThrowable(e, NETWORK_ERROR);
        }
        return new ResponeThrowable(e, UNKNOWN);
    }

    public static class ResponeThrowable extends Exception {
        public int code;

        public ResponeThrowable(Throwable cause, int code) {
            super(cause.getMessage(), cause);
            this.code = code;
        }
    }
}
