/*
 * Lazily created singleton that passes a boolean delete decision from any caller of yesDelete to
 * the one registered DeleteInterface listener.
 */
package com.dranorel.util;

public class CallBack {

    public static CallBack callBack;
    DeleteInterface anInterface;

    public static CallBack getInstance(){
        if(callBack == null){
            callBack = new CallBack();
        }
        return callBack;
    }


    public void setListener(DeleteInterface anInterface){
        this.anInterface = anInterface;
    }


    /**
     * setListener must have been called first.
     */
    public void yesDelete(boolean val){

        anInterface.pleaseDelete(val);
    }


    public interface DeleteInterface{
        void pleaseDelete(boolean val);
    }
}
