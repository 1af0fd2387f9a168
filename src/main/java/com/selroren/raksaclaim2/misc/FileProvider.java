/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class to
 * declare.
 */
package com.selroren.raksaclaim2.misc;

public class FileProvider extends androidx.core.content.FileProvider {
}
