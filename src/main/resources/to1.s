# to1.s
map map1.map 14 21
