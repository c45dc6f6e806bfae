/*
 * Base for server replies that records whether the reply was an error, its raw text and a coarse
 * Error code derived from that text.
 */
package com.valtatro.disposableemailapp;

abstract public class GenericResponse {

    public enum Error {NO_MORE_CREDIT,REGISTRATION_INCOMPLETE,USER_NOT_FOUND,PROTOCOL_ERROR,UNKNOWN_ERROR};
    
    private boolean isError;
    private String errorString;
    
    private Error errorCode;
    
    public String getErrorString() {
        return errorString;
    }

    public GenericResponse(String error) {
        super();
        // Subclass overrides of setError run here, before the subclass's own field initialisers.
        setError(error);
    }

    public GenericResponse() {
        super();
    }
    
    public boolean isErrorResponse(){
        return isError;
    }
    
    /**
     * Only exact matches of the known server messages are mapped; any other text, null included,
     * becomes UNKNOWN_ERROR. The error flag is set on every call, and nothing in this class clears
     * it.
     */
    public void setError(String error){
        isError = true;
        this.errorString = error;
        if("No more credit, please purchase".equals(error)){
            errorCode = Error.NO_MORE_CREDIT;
        }
        else if("This account is not registered".equals(error)){
            errorCode = Error.REGISTRATION_INCOMPLETE;
        }
        else if("No user found".equals(error)){
            errorCode = Error.USER_NOT_FOUND;
        }
        else if("Invalid Parameters".equals(error)){
            errorCode = Error.PROTOCOL_ERROR;
        }
        else{
            errorCode = Error.UNKNOWN_ERROR;
        }

    }
    
    public Error getError(){
        return errorCode;
    }
    
    
}
