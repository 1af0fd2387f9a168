/*
 * Fixes the flavor the code reads as TYPE to production, one of four Type values.
 */
package com.selroren.raksaclaim2;

public class FlavorsConstant
{
    public static final Type TYPE = Type.PRODUCTION;

    public enum Type
    {
        DEVELOPMENT,
        PRODUCTION,
        DEMO,
        STAGING
    }
}
