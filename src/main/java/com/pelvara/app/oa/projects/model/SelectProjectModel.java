/*
 * Serializable summary of a project: its id, title, small background image URL, its list of boards
 * and one separate board field; Board holds just an id and a title.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class SelectProjectModel implements Serializable {

    public long id;
    public String title;
    public String bgSmallUrl;

    public List<Board> boards;

    public Board board;

    public static class Board implements Serializable {

        public long id;
        public String title;

        public Board() {
        }

        public Board(long id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
