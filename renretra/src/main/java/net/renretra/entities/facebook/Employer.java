/*
 * Employer adds no members to TwoTypes; it is only a separate named type.
 */
package net.renretra.entities.facebook;

public class Employer extends TwoTypes { }
