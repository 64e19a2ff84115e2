package cn.ralrato.gosearch;

interface ViewInterface {
	/**
	 * Use findviewbyid to get views from XML layout.
	 */
	public void initViews();

	/**
	 * Bind listeners to views.
	 */
	public void listenViews();

}
