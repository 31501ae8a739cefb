package com.zoho.desk.asap.asap_tickets.localdata;

import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity;

import java.util.List;

/** The portal's departments (table Departments). */
public abstract class DepartmentDAO {

    public abstract void insertDepartments(List<DepartmentEntity> departments);

    public abstract void deleteDepartments();

    /** The department with this id (for its name in the customer portal), or null. */
    public abstract DepartmentEntity getDeptNameInCustPortal(String departmentId);

    /** The stored departments become the given ones. */
    public void departmentsSync(List<DepartmentEntity> departments) {
        deleteDepartments();
        insertDepartments(departments);
    }
}
