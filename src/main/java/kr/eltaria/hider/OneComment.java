/*
 * Holds one bubble's kind, text and creation time in milliseconds; ChatActi uses kind 1 for
 * received and 2 for sent.
 */
package kr.eltaria.hider;

/**
 * 말풍선 하나의 데이터
 */
public class OneComment 
{
	public int commentType;
	public String commentText;
	public long createdTime;

	public OneComment(int commentType, String commentText, long createdTime) 
	{
		this.commentType = commentType;
		this.commentText = commentText;
		this.createdTime = createdTime;
	}
}
