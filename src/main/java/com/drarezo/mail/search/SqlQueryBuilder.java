/*
 * Builds a WHERE text and its positional arguments from search conditions: folder conditions form
 * one OR group, or-conditions another, and every other condition is its own term, all joined with
 * AND, with arguments kept in placeholder order.
 */
package com.drarezo.mail.search;

import com.drarezo.mail.Account;
import com.drarezo.mail.search.SearchSpecification.Attribute;
import com.drarezo.mail.search.SearchSpecification.SearchCondition;
import com.drarezo.mail.search.SearchSpecification.SearchField;

import java.util.ArrayList;
import java.util.List;

/** Turns a search's conditions into the WHERE clause of the message list query (values as parameters). */
public class SqlQueryBuilder {

    /**
     * The folder conditions are alternatives, and so are the search's or-conditions; the others
     * must all hold. No condition matches every message.
     */
    public static void buildWhereClause(Account account, List<SearchCondition> conditions, StringBuilder query,
                                        List<String> selectionArgs) {
        List<SearchCondition> folders = new ArrayList<>();
        List<SearchCondition> alternatives = new ArrayList<>();
        List<String> parts = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (SearchCondition condition : conditions) {
            if (condition.field == SearchField.FOLDER) {
                folders.add(condition);
            } else if (condition.alternative) {
                alternatives.add(condition);
            } else {
                // Plain terms go in first, in input order; clause adds each one's argument as it
                // builds it, so args stays aligned with parts.
                parts.add(clause(condition, args));
            }
        }
        for (List<SearchCondition> group : new List[]{alternatives, folders}) {
            if (!group.isEmpty()) {
                List<String> any = new ArrayList<>();
                List<String> anyArgs = new ArrayList<>();
                for (SearchCondition condition : group) {
                    any.add(clause(condition, anyArgs));
                }
                // Each group is put at the front, its text and its arguments alike, so folders
                // (handled last) come first. Example: folder INBOX, SUBJECT CONTAINS x and or
                // FLAGGED = 1 give (folder_name = ?) AND (flagged = ?) AND subject LIKE ? with
                // args INBOX, 1, %x%.
                parts.add(0, "(" + android.text.TextUtils.join(" OR ", any) + ")");
                args.addAll(0, anyArgs);
            }
        }
        // With no terms the clause is 1, which SQLite treats as true.
        query.append(parts.isEmpty() ? "1" : android.text.TextUtils.join(" AND ", parts));
        selectionArgs.addAll(args);
    }

    private static String clause(SearchCondition condition, List<String> args) {
        args.add(condition.attribute == Attribute.CONTAINS ? "%" + condition.value + "%" : condition.value);
        return condition.field.column + (condition.attribute == Attribute.CONTAINS ? " LIKE ?"
                : condition.attribute == Attribute.EQUALS ? " = ?" : " != ?");
    }
}
