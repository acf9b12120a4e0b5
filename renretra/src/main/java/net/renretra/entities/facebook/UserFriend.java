package net.renretra.entities.facebook;

/**
 * One friend in the Graph API's friends list: its id and name, from TwoTypes.
 */
public class UserFriend extends TwoTypes { }
