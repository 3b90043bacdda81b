/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.eldefen.app.api.model;

public class BasicResponse {
}
