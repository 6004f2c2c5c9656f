/*
 * Adds nothing to User; it inherits the wrapped entity and delegation.
 */
package com.pribenor.changoapp.model;

public class WebUser extends User {

}
