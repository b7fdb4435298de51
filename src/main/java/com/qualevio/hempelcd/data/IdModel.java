/*
 * Contract for models exposing an integer id, such as IdModelImpl.
 */
package com.qualevio.hempelcd.data;

public interface IdModel {
    int getId();
}
