/* Stand-in for the Facebook SDK's LoginResult: never produced, since login is always cancelled. */
package com.facebook.login;

public class LoginResult {
}
