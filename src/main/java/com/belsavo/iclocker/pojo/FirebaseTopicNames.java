/*
 * Declares a public class with no fields or methods.
 */
package com.belsavo.iclocker.pojo;

public class FirebaseTopicNames {
}
