// Stand-in for Cashfree's payment SDK, which no registry here serves.
package com.cashfree.pg.base.exception;

public class CFException extends Exception {
    public CFException(String message) {
        super(message);
    }
}
