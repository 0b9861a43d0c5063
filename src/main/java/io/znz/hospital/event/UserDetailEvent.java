/*
 * Marker type with no data; only its type tells it apart.
 */
package io.znz.hospital.event;

public class UserDetailEvent {
}
