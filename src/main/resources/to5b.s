# to5b.s
map map5.map 28 12
