// Stand-in for the platform's kd.bos.metadata.dao.MetaCategory: which part of a form's designer metadata is read.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
