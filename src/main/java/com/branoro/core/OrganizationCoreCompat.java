/*
 * Declares synchronous lookups over the stored organisation tree that return plain nodes, lists
 * and sets. The methods that declare SQLException pass store failures on to the caller.
 */
package com.branoro.core;

import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Blocking (worker-thread) access to the local organisation tree, for older callers.
 */
public interface OrganizationCoreCompat {

    boolean accessFilter() throws SQLException;

    OrganizationNode getRoot();

    List<OrganizationNode> getChildren(OrganizationNode node) throws SQLException;

    List<OrganizationNode> getChildrenDepart(OrganizationNode node) throws SQLException;

    /**
     * OrganizationCoreImpl logs store failures here and returns an empty set.
     */
    Set<String> getParentIds();

    List<OrganizationNode> getCurUserDeptList(String uid, String appKey);

    List<OrganizationUser> getUsersByIds(String... ids);

    List<OrganizationNode> getDeptParents(String departNum);
}
