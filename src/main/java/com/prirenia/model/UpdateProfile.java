package com.prirenia.model;

/**
 * A profile as settings and newuser hold it; they keep the reference but read no field of it.
 */
public class UpdateProfile {
}
