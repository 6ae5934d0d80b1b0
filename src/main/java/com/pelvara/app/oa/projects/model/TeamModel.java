/*
 * Serializable project team with its numeric id and title.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * 项目团队
 */
public class TeamModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
}
