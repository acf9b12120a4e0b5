package net.renretra.entities.utilities;

/**
 * Three unread counters, all starting at 0. The setters accept any int, negatives included.
 */
public class NotificationUnReadCount {

	/**
	 * Named in capitals like the public DTO fields, but kept private behind getters and setters.
	 */
	private int FriendRequest;
    private int UnReadMessageCount;
    private int NotificationCount;
    
    /**
     * @param friendRequest the friendRequest to set
     */
    public void setFriendRequest(int friendRequest) {
        FriendRequest = friendRequest;
    }
    /**
     * @return the friendRequest
     */
    public int getFriendRequest() {
        return FriendRequest;
    }
    /**
     * @param unReadMessageCount the unReadMessageCount to set
     */
    public void setUnReadMessageCount(int unReadMessageCount) {
        UnReadMessageCount = unReadMessageCount;
    }
    /**
     * @return the unReadMessageCount
     */
    public int getUnReadMessageCount() {
        return UnReadMessageCount;
    }
    /**
     * @param notificationCount the notificationCount to set
     */
    public void setNotificationCount(int notificationCount) {
        NotificationCount = notificationCount;
    }
    /**
     * @return the notificationCount
     */
    public int getNotificationCount() {
        return NotificationCount;
    }
}
