package com.talderex.frodo.utils;

/**
 * This interface can generate a unique file name for a given URL.
 */
public interface FileNameGenerator {
    /**
     * Generate file name for given URL
     *
     * @param imageUri the URL
     * @return the generated file name
     */
    String generate(String imageUri);
}
