/*
 * Holds the Dublin Core values read from an OPF metadata block. The title is a single string, and
 * every other element is a list because it may repeat. The constructor creates every list empty,
 * including publishers, which is declared after it.
 */
package com.welvador.abookalib.epub;

import java.util.ArrayList;
import java.util.List;

// OPF <metadata>의 Dublin Core 항목들.
// 단일 값은 필드로, 여러 개일 수 있는 값은 리스트로 둔다.
public final class Metadata2 {

    // 단일 필드:
    public String title = "";


    // 리스트 필드들:
    public List creators;
    public List contributors;
    List subjects;
    public List dates;
    List descriptions;
    List rights;
    List identifiers;
    List languages;
    List sources;
    List relations;
    List coverages;
    List types;
    List formats;

    List metaEntries;


    public Metadata2() {
        creators = new ArrayList();
        contributors = new ArrayList();
        rights = new ArrayList();
        subjects = new ArrayList();
        dates = new ArrayList();
        descriptions = new ArrayList();
        identifiers = new ArrayList();
        languages = new ArrayList();
        sources = new ArrayList();
        relations = new ArrayList();
        coverages = new ArrayList();
        types = new ArrayList();
        formats = new ArrayList();
        // publishers is declared below the constructor, which is allowed because the field has no
        // initializer that would run later.
        publishers = new ArrayList();

        metaEntries = new ArrayList();

        // 보관 목록을 비운다.
        publishers.clear();
        rights.clear();
    }


    List publishers;


}
