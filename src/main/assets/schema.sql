-- Map file schema (one SQLite file per map: <name>.db). Statements end with ';' at the end of a line.
CREATE TABLE Mall (Name TEXT, Outdoor INTEGER DEFAULT 0);
CREATE TABLE Floors (MapName TEXT PRIMARY KEY, SimpName TEXT, DetailName TEXT, SEQ INTEGER,
  MinX REAL, MinY REAL, MaxX REAL, MaxY REAL);
-- Style: 0 stroke, 1 fill, 2 both; colours as #RRGGBB or #AARRGGBB; TextSize in map units
CREATE TABLE Render (ID INTEGER PRIMARY KEY, Style INTEGER, FillColor TEXT, StrokeColor TEXT,
  StrokeWidth REAL, TextSize REAL);
-- Type: 1 line, 2 polygon (a spot when TextStr is Shop or Facilities), 3 label (TextStr at the point in Path)
-- Path: "x,y;x,y;..." in map units
CREATE TABLE Draw (ID INTEGER PRIMARY KEY AUTOINCREMENT, Mapid TEXT, Type INTEGER, Path TEXT,
  RenderId INTEGER, SpotId TEXT, Visible INTEGER DEFAULT 1, TextStr TEXT);
CREATE TABLE InfoTable (SpotID TEXT PRIMARY KEY, UnitID TEXT, Display TEXT, CompanyName TEXT,
  BoothNum TEXT, MapName TEXT, Type TEXT, Address TEXT, Phone TEXT, Email TEXT, OpeningTime TEXT,
  Coord_X TEXT, Coord_Y TEXT, Height TEXT, image TEXT, UnitTypeID TEXT, CategoryId TEXT,
  Removed TEXT, MoreInfo TEXT, polygon TEXT);
CREATE TABLE POIType (ID TEXT PRIMARY KEY, POITypeName TEXT);
-- ComboMode: 0 free text, 1 single choice, 2 multi choice; ListSource: choices separated by '|'
CREATE TABLE POIField (ID INTEGER PRIMARY KEY, Field TEXT, Name TEXT, ComboMode INTEGER,
  ListSource TEXT);
CREATE TABLE POITypeField (POITypeID TEXT, FieldID INTEGER);
CREATE TABLE outdoor (SpotID TEXT, Coord_X TEXT, Coord_Y TEXT);
