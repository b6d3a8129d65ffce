package com.brareno.android.tournament.webservices.cmn;

/**
 * Error record the server may send in place of a result, e.g. {"error":{"codes":["RMS01000"]}};
 * WebServiceRequest reads every successful reply as this first and treats it as failed when codes
 * are present.
 */
public class RequestError {

    /**
     * Null when the reply has no "error" member, as in an ordinary result.
     */
    private ErrorBody error;

    public ErrorBody getError() {
        return error;
    }

    public static class ErrorBody {

        /**
         * Codes matched against ErrorCode.getCode().
         */
        private String[] codes;

        /**
         * Null when the error object carries no "codes" array.
         */
        public String[] getCodes() {
            return codes;
        }
    }
}
