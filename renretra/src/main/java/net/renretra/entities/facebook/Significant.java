/*
 * Significant adds no members to TwoTypes; it is only a separate named type.
 */
package net.renretra.entities.facebook;

public class Significant extends TwoTypes { }
