package com.lenovo.lsf.lenovoid.server;

/**
 * A request that got no answer from the account server. The code tells why: 1 a failed TLS
 * handshake, 2 an I/O error, 3 any other error.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
