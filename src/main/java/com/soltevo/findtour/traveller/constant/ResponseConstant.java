/*
 * Defines one shared integer constant, SUCESS, set to 1.
 */
package com.soltevo.findtour.traveller.constant;

public class ResponseConstant {
    //성공
    public static final int SUCESS = 1;
}
