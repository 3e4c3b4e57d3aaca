// Stand-in for the Facebook SDK's FacebookException: a failed login (the stand-in's logins succeed or are cancelled).
package com.facebook;

public class FacebookException extends RuntimeException {
}
