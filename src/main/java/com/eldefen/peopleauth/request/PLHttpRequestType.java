/*
 * Enumerates kinds of HTTP request; TOKEN is its only constant.
 */
package com.eldefen.peopleauth.request;

public enum PLHttpRequestType {

     TOKEN

}
