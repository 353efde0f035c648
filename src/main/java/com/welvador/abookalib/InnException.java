package com.welvador.abookalib;

/**
 * inno exception.
 */
public class InnException extends Exception {
    
    /** version ID */
    private static final long serialVersionUID = 1L;
    /** 예외사항 변수 */
    private String message;

    /**
     * 메시지를 반환
     * @return 메시지
     */
    @Override
    public String getMessage() {
        // The message field is never assigned in this class, so this always returns null.
        return message;
    }
}
