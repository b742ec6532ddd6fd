/*
 * Subclasses the androidx FileProvider without adding behavior, giving the app a distinct provider
 * class name.
 */
package com.selrodor.live.repository;

import androidx.core.content.FileProvider;

public class CUEFileProvider extends FileProvider {

}
