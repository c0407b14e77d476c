/*
 * Extends SuperBean with a SchoolData payload whose schoolList holds SchoolItemData entries, each
 * with an id and a name. All fields are public and have no accessors.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolBean extends SuperBean {
    public SchoolData data;

    public class SchoolData {
        public class SchoolItemData implements Serializable{
            public String schoolId;
            public String schoolName;
        }

        public List<SchoolItemData> schoolList;
    }
}
