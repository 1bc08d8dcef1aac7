/*
 * Declares a public class with no fields or methods.
 */
package com.syvoza.kineticlib.utils;

public class ContextualInfoDataGenerator {
}
