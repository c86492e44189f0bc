/*
 * Login outcome whose ordinal (Success 0, Failed 1, NeedCheckSession 2) reaches Unity as
 * loginstate.
 */
package com.calrolin.Sdk;

public enum LoginStat {
    Success,
    Failed,
    NeedCheckSession
}
