/*
 * Process-wide singleton that holds the stereo image list and the grid paging values (page index,
 * page size, rows, columns) shared between screens. It also holds the edit mode, which decides
 * whether the list may be replaced.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.model.StereoImageItem;

import java.util.List;

public class ImageItemState {
    private EditMode mode;

    public enum EditMode {
        MOVIE_MAKER, SPECIAL_EFFECT;
    }

    private List<StereoImageItem> items = null;
    private int pageIndex;
    private int pageSize;
    private int rowCount;
    private int columnCount;
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static ImageItemState instance = new ImageItemState();

    private ImageItemState() {

    }

    public EditMode getMode() {
        return this.mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public List<StereoImageItem> getItems() {
        return this.items;
    }

    public void setItems(List<StereoImageItem> items) {
        // In MOVIE_MAKER mode only the first list is kept, and once items is non-null later calls
        // are ignored. SPECIAL_EFFECT always replaces it, even with null, and with no mode set
        // nothing is stored.
        if (mode == EditMode.MOVIE_MAKER && this.items == null) {
            this.items = items;
        } else if (mode == EditMode.SPECIAL_EFFECT) {
            this.items = items;
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public static ImageItemState getInstance() {
        return instance;
    }

}
