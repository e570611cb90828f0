// Stand-in for indexablerv's IndexableEntity (me.yokeyword:indexablerecyclerview, not served): an
// item of an index-sorted list.
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
