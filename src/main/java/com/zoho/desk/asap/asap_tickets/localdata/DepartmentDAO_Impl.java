/*
 * Writes and reads the Departments table through DaoStatements. Each inserted department is its
 * own statement and transaction, and a department whose id is already stored replaces that row.
 * departmentsSync wraps the clearing and the inserts in one outer transaction, so they take effect
 * together or not at all.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import androidx.room.RoomDatabase;

import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity;

import java.util.List;

/** Hand-written in the shape Room generates for DepartmentDAO. */
public final class DepartmentDAO_Impl extends DepartmentDAO {
    private final RoomDatabase database;

    public DepartmentDAO_Impl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insertDepartments(List<DepartmentEntity> departments) {
        for (DepartmentEntity d : departments) {
            // Arguments follow the column list's order; layoutCount and rowId are bound as numbers
            // into their NOT NULL integer columns.
            DaoStatements.execute(database, "INSERT OR REPLACE INTO `Departments` (`id`,`name`,`description`,`layoutCount`,`nameInCustomerPortal`,`rowId`,`photoURL`) VALUES (?,?,?,?,?,?,?)",
                    d.getId(), d.getName(), d.getDescription(), d.getLayoutCount(), d.getNameInCustomerPortal(), d.getRowId(), d.getPhotoURL());
        }
    }

    /** The delete and the inserts are one transaction: a reader sees the old or the new list. */
    @Override
    public void departmentsSync(List<DepartmentEntity> departments) {
        database.runInTransaction(() -> super.departmentsSync(departments));
    }

    @Override
    public void deleteDepartments() {
        DaoStatements.execute(database, "DELETE FROM `Departments`");
    }

    @Override
    public DepartmentEntity getDeptNameInCustPortal(String departmentId) {
        List<DepartmentEntity> found = DaoStatements.query(database, "SELECT * FROM `Departments` WHERE `id` = ?", c -> {
            DepartmentEntity d = new DepartmentEntity();
            d.setId(DaoStatements.string(c, "id"));
            d.setName(DaoStatements.string(c, "name"));
            d.setDescription(DaoStatements.string(c, "description"));
            d.setLayoutCount((int) DaoStatements.number(c, "layoutCount"));
            d.setNameInCustomerPortal(DaoStatements.string(c, "nameInCustomerPortal"));
            d.setRowId((int) DaoStatements.number(c, "rowId"));
            d.setPhotoURL(DaoStatements.string(c, "photoURL"));
            return d;
        }, departmentId);
        // The id is the primary key, so at most one row matches. The whole entity is returned, not
        // only its portal name, and the result is null when the id is unknown.
        return found.isEmpty() ? null : found.get(0);
    }
}
