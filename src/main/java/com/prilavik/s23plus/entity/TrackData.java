package com.prilavik.s23plus.entity;

/**
 * A point of a track. Only its name is used so far (DataProvider's list type).
 */
public class TrackData {
}
