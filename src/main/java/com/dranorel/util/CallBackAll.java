/*
 * Lazily created singleton that passes a boolean delete-all decision from any caller of yesDelete
 * to the one registered DeleteAllInterface listener.
 */
package com.dranorel.util;

public class CallBackAll {

    public static CallBackAll callBack;
    DeleteAllInterface anInterface;

    public static CallBackAll getInstance(){
        if(callBack == null){
            callBack = new CallBackAll();
        }
        return callBack;
    }


    public void setListener(DeleteAllInterface anInterface){
        this.anInterface = anInterface;
    }


    /**
     * setListener must have been called beforehand.
     */
    public void yesDelete(boolean val){

        anInterface.pleaseAllDelete(val);
    }


    public interface DeleteAllInterface{
        void pleaseAllDelete(boolean val);
    }
}
