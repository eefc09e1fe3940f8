/*
 * Gives subclasses a log4j logger named after their runtime class, and adds static helpers that
 * log to the logger of a given class.
 */
package com.belsavo.iclocker.utils;

import org.apache.log4j.Logger;

public class BaseLogger {

    protected Logger log;
    public BaseLogger(){
        log = Logger.getLogger(this.getClass());
    }

    public static void se(Class classz, String message, Throwable t){
        Logger.getLogger(classz).error(message,t);
    }

    public static void si(Class classz, String message){
        Logger.getLogger(classz).info(message);
    }
    public static void sd(Class classz, String message){
        Logger.getLogger(classz).error(message);
    }

}
