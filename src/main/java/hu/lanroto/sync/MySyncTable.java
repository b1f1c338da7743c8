package hu.lanroto.sync;

import hu.lanroto.db.MyDbSQL;
import hu.lanroto.db.MyDbSQLTable;
import hu.lanroto.util.MyVector;

public class MySyncTable  {
  public String table;  // tábla neve
  public String short_table_name; // rövidített tábla neve
  public boolean canDeleteInLocal = true;
  public boolean canInsertIntoLocal = true;

  public String localInsertMustContains; // nem lehet semmi más, vagy kell kezdőtartalom
  public String localDeleteMustContains; // nem lehet semmi más, vagy kell kezdőtartalom

  public MyVector uniqueColumnV; // melyik oszlop a kulcs
  public boolean needNewID = false; // ha a tábla ID értékei ütközhetnek a szerver ID értékeivel, átrendezésre szorul

  public MyVector columnV;
  public MyVector typeV;
  public MyVector columnNotNullableDefaultValueV;  // ha nem engedélyezett a NULL, akkor ezen az oszlopon ez az alapértelmezett érték
  // csak szöveges mezőre, számokra nincs értelme

  public MyDbSQL db; // adatbázis

  // extra kiegészítő where feltétel a táblához
  public String plusWhere; 




  public MySyncTable(MyDbSQL db, String short_table_name, MyDbSQLTable dsm) {

    this.db = db;
    this.short_table_name = short_table_name;
    this.table = dsm.tableName;

    uniqueColumnV = new MyVector();

    columnV = new MyVector();
    typeV = new MyVector();
    columnNotNullableDefaultValueV = new MyVector();

    for(int colId = 0; colId < dsm.getColumnCount(); colId++) {
      String colName = dsm.getColumnName(colId);

      columnV.add(colName);
      typeV.add(dsm.getColumnDSType(colId));

      // azok az oszlopok, amelyek egyediségét kézben kell tartani
      if (dsm.isColumnPartOfUniqueIndex(colName)) {
        uniqueColumnV.add(colName);
      }


      // Oszlop alapértelmezett értékeinek feltöltése
      if (!dsm.isColumnNullable(colId)) {

        String colType = dsm.getColumnType(colId);
        String acttypevalue = dsm.getColumnDefaultValue(colId);

        if ("VARCHAR".equalsIgnoreCase(colType)
            || "TEXT".equalsIgnoreCase(colType)
            || "CHAR".equalsIgnoreCase(colType)
            || "LONGVARCHAR".equalsIgnoreCase(colType)
            ) {

          if (acttypevalue == null) {
            acttypevalue = "";
          }

          if (!acttypevalue.startsWith("'")) {
            acttypevalue = MyDbSQL.quote(acttypevalue);
          }
        }
        
        columnNotNullableDefaultValueV.add(acttypevalue);
      } else {
        columnNotNullableDefaultValueV.add(null);
      }
    
    }
  }




  public void removeColumn(String column) {

    for(int colId = 0; colId < columnV.size(); colId++) {
      if (((String)columnV.get(colId)).equalsIgnoreCase(column)) {
        columnV.removeAt(colId);
        typeV.removeAt(colId);
        columnNotNullableDefaultValueV.removeAt(colId);
        break;
      }
    }
  }
}
