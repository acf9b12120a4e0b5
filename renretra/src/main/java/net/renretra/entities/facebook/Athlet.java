/*
 * Athlet adds no members to TwoTypes; it exists only as a distinct named type.
 */
package net.renretra.entities.facebook;

public class Athlet extends TwoTypes { }
