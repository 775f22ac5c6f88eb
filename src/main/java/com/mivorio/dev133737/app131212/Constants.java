/*
 * Declares a final class with no fields or methods.
 */
package com.mivorio.dev133737.app131212;

public final class Constants
{
}
