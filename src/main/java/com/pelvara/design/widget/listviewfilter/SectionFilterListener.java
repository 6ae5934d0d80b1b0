package com.pelvara.design.widget.listviewfilter;

/**
 * Index bar filter listener.Interface for callback after pinnedHeaderListview
 * is filtered by index bar.
 */
public interface SectionFilterListener {

	/**
	 * Filter list by selected item on index bar.
	 * 
	 * @param sectionIndex
	 *            index of selected from the section array that is used for
	 *            making the indexer bar view.
	 * @param sectionText
	 *            Text value of selected item in index bar.
	 */
	void filterList(float sideIndexY, int sectionIndex, String sectionText);
}
