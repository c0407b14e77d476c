/*
 * Extends SuperBean with a SkinListData payload whose skinList holds SkinData entries, each with a
 * URL, a name, a picture and a default flag. Unlike the nested types in the sibling beans here,
 * these are static and Serializable. A SkinData can therefore be created without any outer
 * instance and serialized without carrying one.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class SkinBean extends SuperBean implements Serializable {

    SkinListData data;

    public SkinListData getData() {
        return data;
    }

    public void setData(SkinListData data) {
        this.data = data;
    }

    public static class SkinListData implements Serializable {
        List<SkinData> skinList;

        public List<SkinData> getSkinList() {
            return skinList;
        }

        public void setSkinList(List<SkinData> skinList) {
            this.skinList = skinList;
        }

        public static class SkinData implements Serializable {

            String skinUrl;
            String skinName;
            String skinPic;
            /**
             * isDefault is exposed through setDefault and isDefault(), which JavaBeans naming
             * pairs as a property called default.
             */
            boolean isDefault;

            public String getSkinUrl() {
                return skinUrl;
            }

            public void setSkinUrl(String skinUrl) {
                this.skinUrl = skinUrl;
            }

            public String getSkinName() {
                return skinName;
            }

            public void setSkinName(String skinName) {
                this.skinName = skinName;
            }

            public String getSkinPic() {
                return skinPic;
            }

            public void setSkinPic(String skinPic) {
                this.skinPic = skinPic;
            }

            public void setDefault(boolean isDefault) {
                this.isDefault = isDefault;
            }

            public boolean isDefault() {
                return isDefault;
            }
        }
    }
}
