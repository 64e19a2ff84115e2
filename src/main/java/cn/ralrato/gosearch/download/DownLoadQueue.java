package cn.ralrato.gosearch.download;

/**
 * One file to download: its url, and the name it is saved under.
 */
public class DownLoadQueue {
	public int id;
	public String name;
	public String url;
}
