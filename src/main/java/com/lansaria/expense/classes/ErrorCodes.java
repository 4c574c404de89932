package com.lansaria.expense.classes;

// error codes for all types of errors

/**
 * class Error Codes
 */
public class ErrorCodes {

    public static final int ERROR_FILENOTFOUND = 400001;

    public static final int ERROR_HTTPCODE = 400002;

    public static final int ERROR_MALFORMEDURL = 400003;

    public static final int ERROR_UNKNOWN = 400004;

    public static final int ERROR_400 = 400005;

    public static final int ERROR_PARSING = 400006;
}
