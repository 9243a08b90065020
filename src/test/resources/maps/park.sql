-- Sample outdoor map "park": one floor; opened from the mall's spot s103
INSERT INTO Mall VALUES ('滨河公园', 1);
INSERT INTO Floors VALUES ('Floor1', 'G', '地面', 1, 0, 0, 1000, 1000);
INSERT INTO Render VALUES (1, 2, '#FFC8E6C9', '#FF2E7D32', 2, NULL);
INSERT INTO Render VALUES (2, 2, '#FFFFF9C4', '#FFF57F17', 2, NULL);
INSERT INTO Render VALUES (3, 1, '#FF1B5E20', NULL, NULL, 40);
INSERT INTO Draw (Mapid, Type, Path, RenderId, SpotId, Visible, TextStr) VALUES
 ('Floor1', 2, '0,0;1000,0;1000,1000;0,1000;0,0', 1, NULL, 1, 'Floor'),
 ('Floor1', 2, '100,600;400,600;400,900;100,900;100,600', 2, 'p1', 1, 'Shop'),
 ('Floor1', 3, '250,750', 3, 'p1', 1, '游客中心'),
 ('Floor1', 2, '700,150;780,150;780,230;700,230;700,150', 2, 'p2', 1, 'Facilities');
INSERT INTO InfoTable (SpotID, Display, CompanyName, BoothNum, MapName, Type, Coord_X, Coord_Y, UnitTypeID, Removed, polygon) VALUES
 ('p1', '游客中心', '公园管理处', 'P01', 'Floor1', '服务', '250', '750', '002', '0', '100,600;400,600;400,900;100,900;100,600'),
 ('p2', '卫生间', '公园管理处', 'P02', 'Floor1', '卫生间', '740', '190', '003', '0', NULL);
INSERT INTO POIType VALUES ('002', '零售'), ('003', '设施');
INSERT INTO POIField VALUES (1, 'Intro', '简介', 0, NULL);
INSERT INTO POITypeField VALUES ('002', 1), ('003', 1);
INSERT INTO outdoor VALUES ('p1', '250', '750'), ('p2', '740', '190');
