// Stand-in for the platform's kd.bos.service.IBaseDataService: which base data an org may use.
package kd.bos.service;

import kd.bos.orm.query.QFilter;

public interface IBaseDataService {
    /** The filter selecting the rows of the base data entity that the org may use. */
    QFilter getBaseDataFilter(String entityName, long orgId);
}
