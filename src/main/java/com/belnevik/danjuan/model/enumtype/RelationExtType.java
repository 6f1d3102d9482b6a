/*
 * Extension content kinds (none, rich text, image, video) keyed by codes 0 to 3 with a source
 * name; getUserRelationTypeByCode maps a code back and toString prints it.
 */
package com.belnevik.danjuan.model.enumtype;

public enum RelationExtType
{
  NONE(0, "None"), 
  RICH_TEXT(1, "RichText"), 
  IMAGE(2, "Image"), 
  VIDEO(3, "Video");

  private int mCode;
  private String mSourceName;

  private RelationExtType(int code, String name) {
    this.mCode = code;
    this.mSourceName = name;
  }

  public int getCode() {
    return this.mCode;
  }

  public String getSourceName() {
    return this.mSourceName;
  }

  /**
   * Only 1 to 3 have cases; 0 and anything else return NONE, so code 4 gives NONE and a new
   * constant needs a case here.
   */
  public static RelationExtType getUserRelationTypeByCode(int code) {
    RelationExtType relationType = NONE;
    switch (code) {
    case 1:
      relationType = RICH_TEXT;
      break;
    case 2:
      relationType = IMAGE;
      break;
    case 3:
      relationType = VIDEO;
      break;
    default:
      relationType = NONE;
    }

    return relationType;
  }

  public String toString() {
    return String.valueOf(this.mCode);
  }
}
