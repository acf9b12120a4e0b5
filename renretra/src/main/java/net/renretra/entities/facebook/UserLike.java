package net.renretra.entities.facebook;

/**
 * One page the user likes in the Graph API's likes list: its id and name, from TwoTypes.
 */
public class UserLike extends TwoTypes { }
