/*
 * Declares a public class that has no fields or methods.
 */
package com.mirolin.mindeye.android.service;

public class MailService {

}
